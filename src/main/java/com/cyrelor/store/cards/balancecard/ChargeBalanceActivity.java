/*
 * Collects a recharge amount and an optional bonus for one member, confirms them in a dialog and
 * posts them. setData fills the member header from the "user" extra, which postData later reads
 * for guid. The confirm button runs check, which parses both fields into rechargeamount and
 * giveamount, and only on success opens showGainDialog. The dialog's positive button calls
 * postData, which sends both amounts multiplied by 100 along with the pay type picked in
 * PayTypeChoose.
 */
package com.cyrelor.store.cards.balancecard;

import android.app.Dialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyrelor.store.R;
import com.cyrelor.store.app.AppConfig;
import com.cyrelor.store.base.PayTypeChoose;
import com.cyrelor.store.base.TitleActivity;
import com.cyrelor.store.bean.UserBean;
import com.cyrelor.store.callback.DialogCallback;
import com.cyrelor.store.manager.IntentFactory;
import com.cyrelor.store.manager.MyUtils;
import com.cyrelor.store.utils.ImageLoaderUtil;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lzy.okgo.OkGo;

import org.json.JSONException;
import org.json.JSONObject;

public class ChargeBalanceActivity extends TitleActivity {

	@ViewInject(R.id.iv_icon)
	private ImageView iv_icon;

	@ViewInject(R.id.tv_name)
	private TextView tv_name;

	@ViewInject(R.id.tv_licence)
	private TextView tv_licence;

	@ViewInject(R.id.tv_userclass)
	private TextView tv_userclass;

	@ViewInject(R.id.tv_usermobile)
	private TextView tv_usermobile;

	@ViewInject(R.id.tv_right)
	private TextView tv_right;

	/** 实际充值金额、赠送金额 */
	@ViewInject(R.id.et_charge)
	private EditText et_charge;

	@ViewInject(R.id.et_give)
	private EditText et_give;

	@ViewInject(R.id.ll_price)
	private LinearLayout ll_price;

	@ViewInject(R.id.fl_content)
	private FrameLayout fl_content;

	/** 充值方式 */
	private PayTypeChoose payTypeChoose;

	private double rechargeamount = 0;
	private double giveamount = 0;

	private UserBean userbean;

	@OnClick({ R.id.bt_cancle, R.id.bt_sure })
	private void onclick(View v) {
		switch (v.getId()) {
		case R.id.bt_cancle:
			finish();
			break;
		case R.id.bt_sure:
			if (check()) {
				showGainDialog();
			}
			break;
		}
	}

	@Override
	protected void setView() {
		setContentView(R.layout.act_charge_balance);

		setTitle("会员充值");
		tv_licence.setVisibility(View.GONE);
		tv_right.setVisibility(View.GONE);
		ll_price.setVisibility(View.GONE);

		// PayTypeChoose is built inside fl_content. Its getPaytypeName is shown in the dialog and
		// its getPaytype is posted.
		payTypeChoose = new PayTypeChoose(context, fl_content, "1");
	}

	@Override
	protected void setData() {
		super.setData();
		userbean = (UserBean) getIntent().getSerializableExtra("user");

		tv_name.setText(userbean.realname);
		if (TextUtils.isEmpty(userbean.storegrade)) {
			tv_userclass.setText("普通会员");
		} else {
			tv_userclass.setText(userbean.storegrade);
		}
		tv_usermobile.setText(userbean.mobile);
		ImageLoaderUtil.show(iv_icon, userbean.avatar);

	}

	private boolean check() {
		boolean ret = false;

		String chargeText = et_charge.getText().toString().trim();
		String giveText = et_give.getText().toString().trim();

		// An empty or non-numeric charge field shows the same prompt and returns false before the
		// bonus is read.
		if (TextUtils.isEmpty(chargeText)) {
			showToast("请输入充值金额");
			return ret;
		} else {
			try {
				rechargeamount = Double.parseDouble(chargeText);
			} catch (NumberFormatException e) {
				showToast("请输入充值金额");
				return ret;
			}
		}
		// Reset on every check, so a cleared bonus field, or one holding only ".", sends 0 rather
		// than the previous value.
		giveamount = 0;
		if (!TextUtils.isEmpty(giveText)) {
			try {
				// A non-numeric bonus is ignored and stays 0.
				giveamount = Double.parseDouble(giveText);
			} catch (NumberFormatException e) {
			}
		}

		// The bonus may equal the charge but not exceed it: a charge of 100 with a bonus of 100
		// passes, while a bonus of 150 is rejected.
		if (giveamount > rechargeamount) {
			showToast("赠送金额过高");
			return ret;
		}

		ret = true;
		return ret;

	}

	/** 显示充值确认对话框 */
	public void showGainDialog() {
		LinearLayout view = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.dialog_balance_charge, null);
		TextView tv_name = view.findViewById(R.id.tv_name);
		TextView tv_charge = view.findViewById(R.id.tv_charge);
		TextView tv_give = view.findViewById(R.id.tv_give);
		TextView tv_paytype = view.findViewById(R.id.tv_paytype);
		Button positive = view.findViewById(R.id.positiveButton);
		Button negative = view.findViewById(R.id.negativeButton);

		tv_name.setText(userbean.realname);
		// Amounts are held in the entered unit and multiplied by 100 before being passed to
		// MyUtils.fenToYuan, the same scaling postData applies.
		tv_charge.setText("￥" + MyUtils.fenToYuan(rechargeamount * 100));
		tv_give.setText("￥" + MyUtils.fenToYuan(giveamount * 100));
		tv_paytype.setText(payTypeChoose.getPaytypeName());

		final Dialog dialog = new Dialog(context, R.style.dialog);
		dialog.setContentView(view);
		dialog.setCanceledOnTouchOutside(false);

		WindowManager.LayoutParams p = dialog.getWindow().getAttributes(); // 获取对话框当前的参数值
		// The width is 80% of AppConfig.WIDTH_WIN; for a value of 1080 this gives 864.
		p.width = (int) (AppConfig.WIDTH_WIN * 0.8); // 宽度为屏幕宽度80%
		Window window = dialog.getWindow();
		window.setAttributes(p);
		window.setGravity(Gravity.CENTER);
		dialog.show();

		// The positive button starts postData; a JSONException from building the body is only
		// printed.
		positive.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					postData();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});

		negative.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

	}

	private void postData() throws JSONException {
		JSONObject jo = new JSONObject();
		jo.put("userid", userbean.guid);
		// Math.round rather than a cast keeps floating-point error from losing a unit. As a
		// double, 0.29 times 100 is 28.999999999999996, which rounds to 29 but would truncate to
		// 28.
		jo.put("rechargeamount", Math.round(rechargeamount * 100));
		jo.put("giveamount", Math.round(giveamount * 100));
		jo.put("paytype", payTypeChoose.getPaytype());

		String json = jo.toString();
		// Only on success is a toast shown and IntentFactory.goMemberDetailTop called.
		OkGo.post("https://www.carstore.example/admin/users/chargeBalance").upJson(json).execute(new DialogCallback(context, "正在充值...") {
			@Override
			public void onSucess(String data) {
				showToast("充值成功");
				IntentFactory.goMemberDetailTop();
			}
		});

	}

}
