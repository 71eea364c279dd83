/*
 * Hosts the used and charge tabs as two fragments in fl_content and switches between them. setView
 * stores the "id" extra in the public userid that both fragments read through their context.
 * setData checks the used tab and adds its fragment. Each click begins a fresh transaction, hides
 * any fragment already created, then adds the chosen one on first use or shows it, and commits.
 */
package com.cyrelor.store.cards.balancecard;

import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RadioButton;

import com.cyrelor.store.R;
import com.cyrelor.store.base.TitleActivity;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class BalanceDetailActivity extends TitleActivity {

	public String userid;

	@ViewInject(R.id.rb_used)
	private RadioButton rb_used;

	@ViewInject(R.id.rb_charge)
	private RadioButton rb_charge;

	@ViewInject(R.id.fl_content)
	private FrameLayout fl_content;

	private BalanceUsedFragment fg_used;
	private BalanceChargeFragment fg_charge;

	private FragmentTransaction transaction;

	@OnClick({ R.id.rb_used, R.id.rb_charge })
	private void onclick(View v) {
		transaction = getSupportFragmentManager().beginTransaction();
		hideFragment();
		switch (v.getId()) {
		case R.id.rb_used:
			getUsedFragment();
			break;
		case R.id.rb_charge:
			getChargeFragment();
			break;
		}
	}

	@Override
	protected void setView() {
		setContentView(R.layout.act_balance_detail);

		setTitle("储值卡账单详情");

		userid = getIntent().getStringExtra("id");
		
	}

	@Override
	protected void setData() {
		super.setData();
		transaction = getSupportFragmentManager().beginTransaction();

		rb_used.setChecked(true);
		getUsedFragment();
	}

	private void hideFragment() {
		if (fg_used != null) {
			transaction.hide(fg_used);
		}
		if (fg_charge != null) {
			transaction.hide(fg_charge);
		}
	}

	/**
	 * Fragments are created lazily and kept. Switching back shows the earlier instance, with its
	 * loaded rows and page, instead of building a new one.
	 */
	private void getUsedFragment() {
		if (fg_used == null) {
			fg_used = new BalanceUsedFragment();
			transaction.add(R.id.fl_content, fg_used);

		} else {
			transaction.show(fg_used);
		}
		transaction.commit();
	}

	private void getChargeFragment() {
		if (fg_charge == null) {
			fg_charge = new BalanceChargeFragment();
			transaction.add(R.id.fl_content, fg_charge);
		} else {
			transaction.show(fg_charge);
		}
		transaction.commit();
	}

}
