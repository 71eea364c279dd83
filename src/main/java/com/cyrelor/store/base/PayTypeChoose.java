/*
 * Inflates a payment-method panel into a given FrameLayout and keeps the chosen method as an int
 * code. The constructor stores the host and order type, then init inflates the layout, wires the
 * four radio buttons to this listener and picks a starting choice from the order type. Each click
 * unchecks all four buttons before checking the tapped one, so the checked button and paytype
 * change together. Callers read the result through getPaytype or getPaytypeName, and fill the
 * balance row through setBalance.
 */
package com.cyrelor.store.base;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.cyrelor.store.R;
import com.cyrelor.store.manager.MyUtils;

/**
 * 选择支付方式
 */
public class PayTypeChoose implements View.OnClickListener{


	private FrameLayout ft;
	private Activity context;
	private View view;
	/**
	 * Chosen method code: 0 balance, 1 cash, 5 card, 7 other. It stays 0, with no button checked,
	 * when orderstype is none of "0", "1" or "2".
	 */
	private int paytype;
	private LinearLayout ll_balance;
	private TextView tv_balance;
	private TextView tv_balance_name;

	private RadioButton rb_balance;
	private RadioButton rb_cash;
	private RadioButton rb_card;
	private RadioButton rb_other;

	/**
	 * The default "1" is always replaced by the constructor argument before init reads it.
	 */
	private String orderstype = "1";

	public PayTypeChoose(Activity context, FrameLayout ft, String orderstype){
		this.context = context;
		this.ft = ft;
		this.orderstype = orderstype;
		init();
	}

	private void init() {
		// Because ft is passed as the root, the layout is attached to ft and ft itself is
		// returned, so view and getView give the frame, not the layout's own root.
		view = LayoutInflater.from(context).inflate(R.layout.view_pay_type, ft);
		rb_balance = view.findViewById(R.id.rb_balance);
		rb_cash = view.findViewById(R.id.rb_cash);
		rb_card = view.findViewById(R.id.rb_card);
		rb_other = view.findViewById(R.id.rb_other);
		ll_balance = view.findViewById(R.id.ll_balance);
		tv_balance = view.findViewById(R.id.tv_balance);
		tv_balance_name = view.findViewById(R.id.tv_balance_name);
		rb_balance.setOnClickListener(this);
		rb_cash.setOnClickListener(this);
		rb_card.setOnClickListener(this);
		rb_other.setOnClickListener(this);
		
		// For example, "2" takes the third branch: the balance row is hidden, cash is checked and
		// paytype becomes 1, the same as for "1".
		if(TextUtils.equals("0", orderstype)){
			rb_balance.setChecked(true);
			paytype = 0;
		}else if(TextUtils.equals("1", orderstype)){
			ll_balance.setVisibility(View.GONE);
			rb_cash.setChecked(true);
			paytype = 1;
		}else if(TextUtils.equals("2", orderstype)){
			ll_balance.setVisibility(View.GONE);
			rb_cash.setChecked(true);
			paytype = 1;
		}
	}

	@Override
	public void onClick(View v) {
		// The buttons are unchecked here in code, so a tap never leaves two methods checked.
		clearChoose();
		switch (v.getId()) {
		case R.id.rb_balance:
			rb_balance.setChecked(true);
			paytype = 0;
			break;
		case R.id.rb_cash:
			rb_cash.setChecked(true);
			paytype = 1;
			break;
		case R.id.rb_card:
			rb_card.setChecked(true);
			paytype = 5;
			break;
		case R.id.rb_other:
			rb_other.setChecked(true);
			paytype = 7;
			break;
		default:
			break;
		}
	}
	
	private void clearChoose(){
		rb_balance.setChecked(false);
		rb_cash.setChecked(false);
		rb_card.setChecked(false);
		rb_other.setChecked(false);
	}
	
	public View getView(){
		return view;
	}
	
	public int getPaytype(){
		return paytype;
	}
	
	public String getPaytypeName(){
		return MyUtils.getPaytypeName(paytype);
	}
	
	/**
	 * money goes through MyUtils.fenToYuan and is shown after a yuan sign. Only a name exactly
	 * equal to 余额不足 (insufficient balance) turns red; any other text is gray.
	 */
	public void setBalance(long money, String name){
		tv_balance.setText("￥" + MyUtils.fenToYuan(money));
		tv_balance_name.setText(name);
		if(TextUtils.equals(name, "余额不足")){
			tv_balance_name.setTextColor(context.getResources().getColor(R.color.red_dark));
		}else{
			tv_balance_name.setTextColor(context.getResources().getColor(R.color.gray_666));
		}
	}
}
