/*
 * Runs one WeChat payment and reports the outcome to the caller. setView creates and registers the
 * WeChat API handle, checks that the installed app supports payment and registers a result
 * receiver. initData then posts memberId and storeId to the order endpoint. The response callback
 * stores the order in jo_data and signals the handler with 1000, which calls WXPay to send a
 * PayReq, or with -1000, which shows a toast and closes the screen. The outcome arrives as a
 * broadcast carrying cmd, and payResult returns cmd and the redirect URL as RESULT_OK before
 * finishing.
 */
package com.cyrelor.store.wxapi;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.EditText;
import android.widget.Toast;

import com.cyrelor.store.R;
import com.cyrelor.store.base.TitleActivity;
import com.cyrelor.store.callback.DialogCallback;
import com.cyrelor.store.log.LogUtil;
import com.cyrelor.store.utils.ToastUtil;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lzy.okgo.OkGo;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微信支付Activity
 */
public class WXPayActivity extends TitleActivity {

	private IWXAPI api;
	/**
	 * True when the installed WeChat's API level is at least Build.PAY_SUPPORTED_SDK_INT; when
	 * false, WXPay shows a dialog instead of paying.
	 */
	private boolean isPaySupported;
	private String name;
	private String price;
	/**
	 * Order parameters from the server. The network callback writes them just before sending
	 * message 1000, so the handler reads the current order.
	 */
	private JSONObject jo_data;

	@ViewInject(R.id.et_name)
	private EditText et_name;
	@ViewInject(R.id.et_price)
	private EditText et_price;

	@ViewInject(R.id.et_orderid)
	private EditText et_orderid;

	private static final String TAG = "tag";
	private String orderId;

	/**
	 * Result codes from getOrder: 1000 starts the payment with jo_data, and -1000 closes the
	 * screen without setting a result, so the caller gets no RESULT_OK.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1000:// 获取订单成功
				ToastUtil.showShort(WXPayActivity.this, "获取订单成功");
				WXPay(jo_data);
				break;

			case -1000:// 获取订单失败
				ToastUtil.showShort(WXPayActivity.this, "获取订单失败");
				finish();
				break;
			}
		};
	};
	/**
	 * Filter for the broadcast that carries the payment result code.
	 */
	private IntentFilter filter = new IntentFilter("OrderPayActivity.broadcast.action");
	/**
	 * 微信支付跳转链接
	 */
	String url;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Registered in setView and unregistered in onDestroy; reads the cmd extra and passes it to
	 * payResult.
	 */
	BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(android.content.Context context, Intent intent) {
			int cmd = intent.getExtras().getInt("cmd");
			payResult(cmd);
		}
	};

	/**
	 * 当提交支付反馈成功时此方法提供重写做些业务处理
	 */
	protected void paySucess() {

	}

	/**
	 * 当支付结果返回之后做点什么，有成功的有错误的，cmd为结果码
	 * 
	 * @param cmd
	 */
	protected void payResult(int cmd) {
		// Always reports RESULT_OK, even on error or cancel, so the caller must check cmd. url is
		// the redirectUrl set in WXPay.
		LogUtil.logLzg(WXPayActivity.class, "支付结果： " + cmd);
		Intent intent = new Intent();
		intent.putExtra("cmd", cmd);
		intent.putExtra("url", url);
		setResult(Activity.RESULT_OK, intent);
		finish();
	};

	/**
	 * 获取订单接口
	 * 
	 * @param memberId
	 * @param storeId
	 */
	protected void getOrder(String memberId, String storeId) {

		// Posts memberId and storeId. A status of "1" means the order was created; any other
		// status shows rtnInfo and closes the screen.
		OkGo.post("https://shop.example/api/pay/wechat/apppay").params("memberId", memberId)
				.params("storeId", storeId)
				.execute(new DialogCallback(context) {

					@Override
					public void onSucess(String data) {

					}

					@Override
					public void onSuccess(String result, Call call,
							Response response) {
						LogUtil.logLzg(result);
						try {
							// A body that is not JSON takes the same failure path as a status
							// other than 1.
							JSONObject jo_result = new JSONObject(result);
							String status = jo_result.optString("status");
							String rtnInfo = jo_result.optString("rtnInfo");
							// optJSONObject gives null when data is missing; WXPay then shows a
							// toast and returns without closing.
							jo_data = jo_result.optJSONObject("data");
							if (TextUtils.equals("1", status)) {
								LogUtil.logLzg(WXPayActivity.class, "获取订单参数成功："
										+ jo_data);

								handler.sendEmptyMessage(1000);
							} else {
								ToastUtil.showShort(WXPayActivity.this,
										rtnInfo);
								handler.sendEmptyMessage(-1000);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							handler.sendEmptyMessage(-1000);
						}

					}
				});
	}

	@Override
	protected void setView() {
		setContentView(R.layout.pay_wx);
		// The handle must exist before WXPay runs, because WXPay returns without doing anything
		// when api is null.
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
		api.registerApp("YOUR_WECHAT_APP_ID");
		// 微信支付所需的最低SDK版本
		isPaySupported = api.getWXAppSupportAPI() >= Build.PAY_SUPPORTED_SDK_INT;
		// 注册广播
		registerReceiver(broadcastReceiver, filter);
	}

	@Override
	protected void initData() {
		// Without extras no order is requested and the screen stays open with nothing in progress.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			String memberId = bundle.getString("memberId");
			String storeId = bundle.getString("storeId");
			getOrder(memberId, storeId);
		}

	}

	/**
	 * 调起微信支付
	 * 
	 * @param data
	 */
	protected void WXPay(JSONObject data) {
		if (data == null) {
			// 检查服务器返回的数据是否正确
			LogUtil.logLzg("data == null");
			Toast.makeText(WXPayActivity.this, "data == null",
					Toast.LENGTH_SHORT).show();
			return;
		}

		if (api == null)
			return;
		// On unsupported phones only a dialog is shown, and the activity stays open with no result
		// set.
		if (!isPaySupported) {
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			alert.setTitle("提示");
			alert.setMessage("此手机不支持微信支付");
			alert.show();
		} else {
			try {
				PayReq req = new PayReq();
				String _package = data.optString("_package");
				LogUtil.logLzg(_package);
				// 设置APPID
				req.appId = "YOUR_WECHAT_APP_ID";
				// Each PayReq field is copied from the order JSON by key. optString gives an empty
				// string for a missing key, and checkArgs later reports this in the log.
				req.partnerId = data.optString("partnerid");
				req.prepayId = data.optString("prepay_id");
				req.nonceStr = data.optString("nonceStr");
				req.timeStamp = data.optString("timeStamp");
				req.packageValue = data.optString("_package");
				req.sign = data.optString("sign");
				// Saved for payResult, which hands it back so the web page can continue at this
				// address after success.
				url = data.optString("redirectUrl");
				LogUtil.logLzg("partnerid: " + req.partnerId + "-prepayId: "
						+ req.prepayId + "-nonceStr: " + req.nonceStr
						+ "-timeStamp: " + req.timeStamp + "-packageValue: "
						+ req.packageValue + "-sign: " + req.sign);
				// 将该app注册到微信
				api.registerApp("YOUR_WECHAT_APP_ID");
				// sendReq only tells whether the request was handed to WeChat; the real outcome
				// comes later through the broadcast.
				boolean sent = api.sendReq(req);
				LogUtil.logLzg("check args: " + req.checkArgs());
				LogUtil.logLzg("sendReq:" + sent);
			} catch (Exception e) {
				Log.e("PAY_GET", "异常：" + e.getMessage());
				LogUtil.logLzg("异常：" + e.getMessage());
				Toast.makeText(this, "异常：" + e.getMessage(), Toast.LENGTH_SHORT)
						.show();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registerReceiver call in setView.
		unregisterReceiver(broadcastReceiver);
	}

}
